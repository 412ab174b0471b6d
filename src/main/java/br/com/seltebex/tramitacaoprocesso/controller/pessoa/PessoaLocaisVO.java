/*
 * Read-only view of a person with the tramitação locations linked to them. Each
 * LocalTramitacaoPessoaModel becomes a LocalPessoaPapelDTO holding the location's code, its name
 * and the description of the link type.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;

import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PessoaLocaisVO {

    private UUID idPessoa;
    private Integer codigo;
    private String nome;
    private Integer quantidadeDeLocais;
    private List<LocalPessoaPapelDTO> locais;

    /**
     * idPessoa is not set here and stays null. locais must be non-null, and the copy from
     * Stream.toList is unmodifiable.
     */
    public PessoaLocaisVO(PessoaScpModel pessoaScp, List<LocalTramitacaoPessoaModel> locais) {
        this.codigo = pessoaScp.getCodPessoa();
        this.nome = pessoaScp.getNome();
        this.quantidadeDeLocais = locais.size();
        this.locais = locais.stream().map(LocalPessoaPapelDTO::from).toList();
    }

    public record LocalPessoaPapelDTO(Integer codigo, String nome, String papel) {
        /**
         * Reads getLocalTramitacao and getTipo on the model, so neither may be null.
         */
        public static LocalPessoaPapelDTO from(LocalTramitacaoPessoaModel localModel) {
            return new LocalPessoaPapelDTO(
                    localModel.getLocalTramitacao().getCodigo(),
                    localModel.getLocalTramitacao().getNome(),
                    localModel.getTipo().getDescricao()
            );
        }
    }
}
