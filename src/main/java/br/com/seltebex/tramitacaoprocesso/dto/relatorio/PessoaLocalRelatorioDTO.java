package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocaisVO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;

import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Classe que representa a associação entre uma pessoa e um local de tramitação.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PessoaLocalRelatorioDTO {

	Integer codigoPessoa;
	String nomePessoa;
	Integer codigoLocal;
	String nomeLocal;
	String papelPessoaLocal;

	/**
	 * Método que cria uma instância de PessoaLocalRelatorioDTO a partir de um PessoaLocaisVO.
	 * 
	 * @param pessoaLocal : PessoaLocaisVO com dados a serem convertidos
	 * @return um Stream de instâncias de PessoaLocalRelatorioDTO
	 */
	public static Stream<PessoaLocalRelatorioDTO> from(PessoaLocaisVO pessoaLocal) {
		// Emits one row per local, repeating the person's code and name. A VO with no locais
		// yields an empty stream, so that person gets no row here.
		return pessoaLocal.getLocais().stream()
				.map(local -> new PessoaLocalRelatorioDTO(
						pessoaLocal.getCodigo(),
						pessoaLocal.getNome(),
						local.codigo(),
						local.nome(),
						local.papel()));
	}

	/**
	 * Método que cria uma instância de PessoaLocalRelatorioDTO a partir de um PessoaScpModel e seus locais de tramitação.
	 * Sem locais, retorna uma única instância sem local.
	 * 
	 * @param pessoaScp : PessoaScpModel com dados a serem convertidos
	 * @param locais : locais de tramitação da pessoa
	 * @return um Stream de instâncias de PessoaLocalRelatorioDTO
	 */
	public static Stream<PessoaLocalRelatorioDTO> from(PessoaScpModel pessoaScp, List<LocalTramitacaoPessoaModel> locais) {
		// An empty list still yields one row, with a null local code and an empty name and role,
		// so a person without locais stays in the report. A null list throws.
		if (locais.isEmpty()) {
			return Stream.of(new PessoaLocalRelatorioDTO(pessoaScp.getCodPessoa(), pessoaScp.getNome(), null, "", ""));
		}

		return locais.stream()
				.map(local -> new PessoaLocalRelatorioDTO(
						pessoaScp.getCodPessoa(),
						pessoaScp.getNome(),
						local.getLocalTramitacao().getCodigo(),
						local.getLocalTramitacao().getNome(),
						local.getTipo().getDescricao()));
	}

	/**
	 * Unlike the factory methods, this leaves papelPessoaLocal null.
	 */
	public PessoaLocalRelatorioDTO(PessoaScpModel pessoaScp, LocalTramitacaoPessoaModel local) {
		this.codigoPessoa = pessoaScp.getCodPessoa();
		this.nomePessoa = pessoaScp.getNome();
		this.codigoLocal = local.getLocalTramitacao().getCodigo();
		this.nomeLocal = local.getLocalTramitacao().getNome();
	}

}
