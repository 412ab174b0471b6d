/*
 * Moves a process's address, requester contact and signing data between a ProcessoModel and a flat
 * form object, in both directions. The constructor copies the model's values into the fields,
 * keeping only the IBGE code of the city. popularProcessoModelAtravesDoFormulario writes them back
 * onto a given model, turning blank text into null and rebuilding the city from its code.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DadosProcessoVO {

	private Boolean mesmoEndereco;

	private String cep;

	private String endereco;

	private String numero;

	private String complemento;

	private String bairro;

	private EstadoBrasil uf;

	/**
	 * Holds only the city's IBGE code, not the city object, so it round-trips as a plain integer.
	 */
	private Integer cidade;

	private Boolean mesmoRequerente;

	private String nome;

	private String telefone;

	private String celular;

	private String email;

	private Boolean assinar;

	private Boolean assinaturaLogin;

	private String documento;

	private UUID idLocalTramitacao;

	private UUID idProcessoReferencia;
	
	public DadosProcessoVO(ProcessoModel processo) {
		this.mesmoEndereco = processo.getMesmoEnderecoProcesso();
		this.cep = processo.getCepProcesso();
		this.endereco = processo.getEnderecoProcesso();
		this.numero = processo.getNumeroProcesso();
		this.complemento = processo.getComplementoProcesso();
		this.bairro = processo.getBairroProcesso();
		this.uf = processo.getUfProcesso();
		// Without this check, a process with no city would throw a NullPointerException; instead
		// cidade simply stays null.
		if (processo.getCidadeProcesso() != null) {
			this.cidade = processo.getCidadeProcesso().getCodigoIbge();
		}
		this.mesmoRequerente = processo.getMesmoRequerenteProcesso();
		this.nome = processo.getNomeProcesso();
		this.telefone = processo.getTelefoneProcesso();
		this.celular = processo.getCelularProcesso();
		this.email = processo.getEmailProcesso();
		this.assinar = processo.getAssinarProcesso();
		this.documento = processo.getDocumentoProcesso();
		this.idProcessoReferencia = processo.getIdProcessoReferencia();
	}
	
	/**
	 * Every mapped field on the model is assigned, so a null or blank value here clears what the
	 * model held. The same instance that was passed in is returned.
	 */
	public ProcessoModel popularProcessoModelAtravesDoFormulario(ProcessoModel processo) {
		if (this.mesmoEndereco != null) {
			processo.setMesmoEnderecoProcesso(this.mesmoEndereco);
		} else {
			processo.setMesmoEnderecoProcesso(null);
		}
		// Text is trimmed before storing, and blank text becomes null, so "  01310-100 " is stored
		// as "01310-100" and "   " is stored as null.
		if (this.cep != null && !this.cep.isBlank()) {
			processo.setCepProcesso(this.cep.trim());
		} else {
			processo.setCepProcesso(null);
		}
		if (this.endereco != null && !this.endereco.isBlank()) {
			processo.setEnderecoProcesso(this.endereco.trim());
		} else {
			processo.setEnderecoProcesso(null);
		}
		if (this.numero != null && !this.numero.isBlank()) {
			processo.setNumeroProcesso(this.numero.trim());
		} else {
			processo.setNumeroProcesso(null);
		}
		if (this.complemento != null && !this.complemento.isBlank()) {
			processo.setComplementoProcesso(this.complemento.trim());
		} else {
			processo.setComplementoProcesso(null);
		}
		if (this.bairro != null && !this.bairro.isBlank()) {
			processo.setBairroProcesso(this.bairro.trim());
		} else {
			processo.setBairroProcesso(null);
		}
		if (this.uf != null) {
			processo.setUfProcesso(this.uf);
		} else {
			processo.setUfProcesso(null);
		}
		if (this.cidade != null) {
			// The new city carries only its IBGE code; its other fields stay at their defaults.
			CidadeIbgeModel cidade = new CidadeIbgeModel();
			cidade.setCodigoIbge(this.cidade);
			processo.setCidadeProcesso(cidade);
		} else {
			processo.setCidadeProcesso(null);
		}
		if (this.mesmoRequerente != null) {
			processo.setMesmoRequerenteProcesso(this.mesmoRequerente);
		} else {
			processo.setMesmoRequerenteProcesso(null);
		}
		if (this.nome != null && !this.nome.isBlank()) {
			processo.setNomeProcesso(this.nome.trim());
		} else {
			processo.setNomeProcesso(null);
		}
		// Unlike the address fields and nome, the phone, mobile, email and document values are
		// stored untrimmed, so " 1199 " keeps its spaces.
		if (this.telefone != null && !this.telefone.isBlank()) {
			processo.setTelefoneProcesso(this.telefone);
		} else {
			processo.setTelefoneProcesso(null);
		}
		if (this.celular != null && !this.celular.isBlank()) {
			processo.setCelularProcesso(this.celular);
		} else {
			processo.setCelularProcesso(null);
		}
		if (this.email != null && !this.email.isBlank()) {
			processo.setEmailProcesso(this.email);
		} else {
			processo.setEmailProcesso(null);
		}
		// Copied as is, so a null flag is written as null.
		processo.setAssinarProcesso(this.assinar);
		if (this.documento != null && !this.documento.isBlank()) {
			processo.setDocumentoProcesso(this.documento);
		} else {
			processo.setDocumentoProcesso(null);
		}
		if (this.idProcessoReferencia != null) {
			processo.setIdProcessoReferencia(this.idProcessoReferencia);
		} else {
			processo.setIdProcessoReferencia(null);
		}
		return processo;
	}

}
