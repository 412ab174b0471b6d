/*
 * Form object for an external process type that moves data both ways between the form and the
 * model. The constructor copies a model into form fields and writes timestamps as dd/MM/yyyy
 * HH:mm:ss text. popularTipoProcessoExternoModelAtravesDoFormulario writes the form back onto a
 * given model, where blank text becomes null and a missing ativo becomes SimNao.N.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;

import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TipoProcessoExternoVO {

	private UUID id;
	private Integer codigo;
	private UUID idTipoFluxoProcesso;
	private String nome;
	private String descricao;
	private String icone;
	private SimNao ativo;
	private String dataCriacao;
	private String dataAtualizacao;
	private String usuarioCriador;
	private String usuarioAtualizador;
	
	public TipoProcessoExternoVO(TipoProcessoExternoModel tipo){
		this.id = tipo.getIdTipoProcessoExterno();
		this.codigo = tipo.getCodigo();
		if(tipo.getTipoFluxo() != null)
			this.idTipoFluxoProcesso = tipo.getTipoFluxo().getIdTipoFluxoProcesso();
		
		this.nome = tipo.getNome();
		this.descricao = tipo.getDescricao();
		this.icone = tipo.getIcone();
		this.ativo = tipo.getAtivo();
		// The creation date is formatted without a null check, so the model must carry one.
		this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tipo.getDataCriacao());
		if(tipo.getDataAtualizacao() != null)
			this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tipo.getDataAtualizacao());
	
	}
	
	/**
	 * Overwrites each mapped field of the given model and returns that same instance, so empty
	 * form fields clear values rather than keep them.
	 */
	public TipoProcessoExternoModel popularTipoProcessoExternoModelAtravesDoFormulario(TipoProcessoExternoModel tipo) {
		if(this.codigo != null)
			tipo.setCodigo(this.codigo);
		else
			tipo.setCodigo(null);
		
		if(this.nome != null && !this.nome.isBlank())
			tipo.setNome(this.nome);
		else
			tipo.setNome(null);
		
		if(this.descricao != null && !this.descricao.isBlank())
			tipo.setDescricao(this.descricao);
		else
			tipo.setDescricao(null);
		
		if(this.idTipoFluxoProcesso != null) {
			// Only the id is set, so this flow object serves as a reference to an existing flow.
			TipoFluxoProcessoModel tipoFluxo = new TipoFluxoProcessoModel();
			tipoFluxo.setIdTipoFluxoProcesso(this.idTipoFluxoProcesso);
			tipo.setTipoFluxo(tipoFluxo);
		}
		else
			tipo.setTipoFluxo(null);
		
		if(this.icone != null && !this.icone.isBlank())
			tipo.setIcone(this.icone);
		else
			tipo.setIcone(null);
		
		if(this.ativo != null)
			tipo.setAtivo(this.ativo);
		else
			tipo.setAtivo(SimNao.N);
		
		return tipo;
	}
}
