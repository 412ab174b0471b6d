/*
 * Flattens one person-to-location link into a report row. The location code and name come from the
 * link's location, the person name from a separately supplied PessoaScpModel, and the role text
 * from TpPessoaTramitacao.descricao.
 */
package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.TpPessoaTramitacao;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LocalPessoaRelatorioDTO {
    Integer codigoLocal;
    String nomeLocal;
    String nomePessoa;
    String papelPessoaLocal;

    /**
     * Both arguments and the link's location must be non-null. The role is the description for the
     * link's tipo code.
     */
    public static LocalPessoaRelatorioDTO from(LocalTramitacaoPessoaModel local, PessoaScpModel pessoaScp) {
        return new LocalPessoaRelatorioDTO(
                local.getLocalTramitacao().getCodigo(),
                local.getLocalTramitacao().getNome(),
                pessoaScp.getNome(),
                TpPessoaTramitacao.descricao(local.getTipo())
        );
    }
}
